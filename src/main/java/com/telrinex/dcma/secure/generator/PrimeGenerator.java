/*
 * Creates the key file that RSAEncryptor reads: three maps of random probable primes are set on a
 * new PrimeHolder and written with Java serialization to the given path. pMap gets 31 entries of
 * 1024 bits keyed 2^i-1, qMap 10 entries of 1024 bits and eMap 12 entries of 512 bits, both keyed
 * 1..n. Write errors are printed, not thrown, so a failed run can leave the file missing or
 * incomplete.
 */
package com.telrinex.dcma.secure.generator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * With no constants, the enum serves only as a holder of static methods.
 */
public enum PrimeGenerator {
	;

	public static void generateAndStorePrimeHolder(final String fileName) {
		PrimeHolder primeHolder = new PrimeHolder();
		// The keys must cover every day-of-month key that RSAEncryptor computes: i = 1..31 gives
		// 1, 3, 7, … 2147483647.
		primeHolder.setpMap(generateBinaryMap(31, 1024));
		primeHolder.setqMap(generateFixedKeyMap(10, 1024));
		primeHolder.seteMap(generateFixedKeyMap(12, 512));
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(fileName);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(primeHolder);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fileOutputStream) {
					fileOutputStream.close();
				}
				if (null != objectOutputStream) {
					objectOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static Map<Integer, BigInteger> generateBinaryMap(int size, int bitLength) {
		Map<Integer, BigInteger> binaryKeyMap = new HashMap<Integer, BigInteger>(size);
		int key = 0;
		Random r = new SecureRandom();
		BigInteger prime = null;
		for (int i = 1; i <= size; i++) {
			// 2^31-1 is exactly Integer.MAX_VALUE, so the largest key still fits in an int after
			// the cast from double.
			key = (int) (Math.pow(2, i) - 1);
			prime = BigInteger.probablePrime(bitLength, r);
			binaryKeyMap.put(key, prime);
		}
		return binaryKeyMap;
	}

	private static Map<Integer, BigInteger> generateFixedKeyMap(int size, int bitLength) {
		Map<Integer, BigInteger> fixedKeyMap = new HashMap<Integer, BigInteger>(size);
		Random r = new SecureRandom();
		BigInteger prime = null;
		for (int i = 1; i <= size; i++) {
			// Each call draws fresh primes from a new SecureRandom, so repeated runs produce
			// different files.
			prime = BigInteger.probablePrime(bitLength, r);
			fixedKeyMap.put(i, prime);
		}
		return fixedKeyMap;
	}
}
