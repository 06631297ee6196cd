/*
 * Forwards each a(text, code) call to the bf instance given at construction through
 * bf.access$5200.
 */
package com.iflytek.thridparty;

final class bi implements bd {
    final bf session;

    bi(bf owner) {
        this.session = owner;
    }

    @Override
    public final void a(String text, int code) {
        bf.access$5200(this.session, text, code);
    }
}
