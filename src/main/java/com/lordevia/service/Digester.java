package com.lordevia.service;

/**
 * Defines a digester API.
 */
public interface Digester {

    /**
     * Digests the given data and returns the result.
     *
     * @param algorithm a digest algorithm
     * @param data      data to be digested
     * @return a byte[]
     */
    byte[] digest(String algorithm, byte[] data);
}
