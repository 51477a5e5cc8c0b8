/*
 * Maps a string to one of four enum constants, each holding an integer code from zero to three.
 */
package com.google.firebase.l;

public interface f {

    public enum a {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        a(int code) {
            this.code = code;
        }

        public int c() {
            return this.code;
        }
    }

    a a(String str);
}
