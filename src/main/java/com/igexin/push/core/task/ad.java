/*
 * a() reuses one h.a() result for three h.a calls with the inherited d: 2 with f.z, 1 with p(f.r),
 * and 20 with p(f.s). It then calls a.h().
 */
package com.igexin.push.core.task;

import com.igexin.push.b.d;

class ad extends d {

    final h a;

    ad(h outer) {
        this.a = outer;
    }

    @Override // com.igexin.push.b.d
    public void a() {
        h instance = h.a();
        h.a(instance, this.d, 2, com.igexin.push.core.f.z);
        h.a(instance, this.d, 1, this.a.p(String.valueOf(com.igexin.push.core.f.r)));
        h.a(instance, this.d, 20, this.a.p(com.igexin.push.core.f.s));
        this.a.h();
    }
}
