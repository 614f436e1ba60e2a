/*
 * a() calls static h.a with h.a(), the inherited d, 50 when a is true or else 49, and c.p(b).
 */
package com.igexin.push.core.task;

import com.igexin.push.b.d;

class ab extends d {

    final h c;

    final boolean a;

    final String b;

    ab(h outer, boolean flag, String str) {
        this.c = outer;
        this.a = flag;
        this.b = str;
    }

    @Override // com.igexin.push.b.d
    public void a() {
        h.a(h.a(), this.d, this.a ? 50 : 49, this.c.p(this.b));
    }
}
