/*
 * a() calls h.a twice with the inherited d. The first call passes 1 with the text bytes of f.r run
 * through EncryptUtils.getBytesEncrypted, and the second passes 20 with a.p(f.s). It ends with
 * f.a() from the util package.
 */
package com.igexin.push.core.task;

import com.igexin.push.b.d;
import com.igexin.push.util.EncryptUtils;

class af extends d {

    final h a;

    af(h outer) {
        this.a = outer;
    }

    @Override // com.igexin.push.b.d
    public void a() {
        h.a(h.a(), this.d, 1, EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.f.r).getBytes()));
        h.a(h.a(), this.d, 20, this.a.p(com.igexin.push.core.f.s));
        com.igexin.push.util.f.a();
    }
}
