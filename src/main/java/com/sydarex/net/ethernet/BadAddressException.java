package com.sydarex.net.ethernet;

/**
 * Unchecked, because it extends IllegalArgumentException.
 */
public final class BadAddressException extends IllegalArgumentException {


    /**
     * Package-private, so only classes in com.sydarex.net.ethernet can create it.
     */
    BadAddressException ( String message ) {
        super ( message );
    }
}
