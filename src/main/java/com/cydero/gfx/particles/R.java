package com.cydero.gfx.particles;

public final class R {
    private R() {}
    public static final class layout{
        private layout() {}
        public static final int main=0x7f0b0099;
    }
    public static final class string{
        private string() {}
        public static final int app_name=0x7f0f007b;
    }
}
