package com.iflytek.thridparty;

final class bi implements bd {
    final bf a;

    bi(bf owner) {
        this.a = owner;
    }

    @Override
    public final void a(String text, int code) {
        bf.access$5200(this.a, text, code);
    }
}
