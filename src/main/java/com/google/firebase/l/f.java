package com.google.firebase.l;

public interface f {

    public enum a {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        /**
         * Codes are stored explicitly, so reordering the constants does not change what c()
         * returns.
         */
        private final int j;

        a(int i) {
            this.j = i;
        }

        public int c() {
            return this.j;
        }
    }

    a a(String str);
}
