package com.zenvanex;

public final class R {

    private R() { }

    public static final class drawable {
        private drawable() { }
        public static final int notification_large_icon = 0x7f05001d;
        public static final int notification_small_icon = 0x7f05001e;
    }

    public final static class xml {
        private xml() { }
        public static final int file_paths = 0x7f0d0000;
    }
}
