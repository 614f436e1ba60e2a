/*
 * a() calls static h.a with h.a(), the inherited d, the integer 22 and b.p(a).
 */
package com.igexin.push.core.task;

import com.igexin.push.b.d;

class w extends d {

    final h b;

    final String a;

    w(h outer, String str) {
        this.b = outer;
        this.a = str;
    }

    @Override // com.igexin.push.b.d
    public void a() {
        h.a(h.a(), this.d, 22, this.b.p(this.a));
    }
}
