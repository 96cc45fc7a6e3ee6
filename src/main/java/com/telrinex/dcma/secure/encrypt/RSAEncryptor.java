/*
 * Builds a date-dependent RSA key pair from a serialized PrimeHolder file and uses it for a
 * handshake. encrypt turns a marker string with the tool name, two timestamps and PrimeHolder's
 * version into a decimal ciphertext. decrypt reverses it and checks the markers. Both go through
 * genrateKeys, which picks p, q and e from the holder's maps by the current GMT day and month, so
 * a ciphertext only decrypts with the same file on the same GMT day.
 */
package com.telrinex.dcma.secure.encrypt;

import com.telrinex.dcma.secure.generator.PrimeHolder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

public class RSAEncryptor {

	/**
	 * Returns the ciphertext as a base-10 string, or null when the key file cannot be read; it
	 * raises the message to the public exponent e (index 0) modulo N (index 1).
	 */
	public static String encrypt(String path) {

		BigInteger[] primeArray = genrateKeys(path);
		String encryptedMessage = null;

		if (null != primeArray) {
			// The bytes are read as a signed big-endian number; the leading '@' byte has its top
			// bit clear, so the number is positive.
			byte[] message = getEncryptString(PrimeHolder.getVerison()).getBytes();
			encryptedMessage = new BigInteger(message).modPow(primeArray[0], primeArray[1]).toString();
		}
		return encryptedMessage;
	}

	/**
	 * Returns null when both the tool name and the version match, INVALID_VERSION when only the
	 * version differs, and INVALID_STRING when the key file is unreadable, the input is not a
	 * decimal number or the tool name is missing.
	 */
	public static HandShakeError decrypt(String message, String path) {
		BigInteger[] primeArray = genrateKeys(path);
		HandShakeError handShakeError = HandShakeError.INVALID_STRING;
		if (null != primeArray) {
			try {
				// Applies the private exponent d (index 2) modulo N; toByteArray undoes the
				// byte-to-number step of encrypt.
				byte[] decryptMessage = (new BigInteger(message)).modPow(primeArray[2], primeArray[1]).toByteArray();
				handShakeError = matchDecryptString(new String(decryptMessage), PrimeHolder.getVerison());
			} catch (NumberFormatException e) {
				// Not a number: the handshake stays INVALID_STRING.
			}
		}
		return handShakeError;
	}

	/**
	 * Returns {e, N, d}, or null if no holder could be deserialized; read errors are printed, not
	 * thrown, and both streams are closed in finally.
	 */
	private static BigInteger[] genrateKeys(String path) {
		BigInteger[] primeArray = null;
		PrimeHolder primeHolder = null;
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
			objectInputStream = new ObjectInputStream(fileInputStream);
			primeHolder = (PrimeHolder) objectInputStream.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fileInputStream) {
					fileInputStream.close();
				}
				if (null != objectInputStream) {
					objectInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != primeHolder) {
			primeArray = new BigInteger[3];
			Calendar now = Calendar.getInstance();
			now.setTimeZone(TimeZone.getTimeZone("GMT"));
			int day = now.get(Calendar.DAY_OF_MONTH);
			int month = now.get(Calendar.MONTH) + 1; // Note: zero based!!
			// Days 1..31 map to the pMap keys 2^day-1 that PrimeGenerator writes; for example, day
			// 5 gives key 31.
			BigInteger p = primeHolder.getpMap().get((int) (Math.pow(2, day) - 1));
			// For example, day 19 and month 9 sum to 28, then 10, then 1, so q comes from key 1.
			BigInteger q = primeHolder.getqMap().get(getSingleDigitSum(day, month));
			// Month 1..12 selects the eMap entry directly.
			BigInteger e = primeHolder.geteMap().get(month);
			BigInteger N = p.multiply(q);
			BigInteger phi = (p.subtract(BigInteger.ONE)).multiply(q.subtract(BigInteger.ONE));
			// Moves e upward until it shares no factor with phi, because modInverse below needs
			// gcd(e, phi) = 1; the loop also stops once e reaches phi.
			while (phi.gcd(e).compareTo(BigInteger.ONE) > 0 && e.compareTo(phi) < 0) {
				e = e.add(BigInteger.ONE);
			}
			// d satisfies e*d ≡ 1 (mod phi), so raising to e and then to d modulo N gives back the
			// original number.
			BigInteger d = e.modInverse(phi);
			primeArray[0] = e;
			primeArray[1] = N;
			primeArray[2] = d;
		}
		return primeArray;
	}

	/**
	 * The tool name and version after their markers are what matchDecryptString checks; the
	 * millisecond timestamps make each ciphertext differ.
	 */
	private static String getEncryptString(final String version) {
		StringBuilder encrpytMessage = new StringBuilder();
		encrpytMessage.append("@T:").append(System.currentTimeMillis()).append("@M:")
				.append("TelrinexScannerToolkit").append("@T:").append(System.currentTimeMillis()).append("@V:")
				.append(version);
		return encrpytMessage.toString();
	}

	private static HandShakeError matchDecryptString(String decryptString, final String version) {
		HandShakeError handShakeError = null;
		String messgaeKey = "@M:";
		String versionKey = "@V:";
		if (null != decryptString) {
			int msgIndex = decryptString.indexOf(messgaeKey);
			String matchString = "TelrinexScannerToolkit";
			// These bounds keep substring in range: if "@M:" sits too close to the end,
			// msgSubstring stays empty and the name check fails.
			int msgLength = msgIndex + messgaeKey.length() + matchString.length();
			String msgSubstring = -1 != msgIndex && msgLength <= decryptString.length() ? decryptString.substring(msgIndex + messgaeKey.length(), msgLength) : "";
			if (-1 != msgIndex && (matchString.equals(msgSubstring))) {
				int verIndex = decryptString.indexOf(versionKey);
				int totalLength = decryptString.length();
				int versionLength = verIndex + versionKey.length() + version.length();
				String versionSubstring = "";
				if (versionLength > totalLength) {
					verIndex = -1;
				} else {
					versionSubstring = decryptString.substring(verIndex + versionKey.length(), verIndex + versionKey.length() + version.length());
				}
				// The empty branch leaves handShakeError null, which callers receive as success.
				if (-1 != verIndex && (version.equals(versionSubstring))) {

				} else {
					handShakeError = HandShakeError.INVALID_VERSION;
				}

			} else {
				handShakeError = HandShakeError.INVALID_STRING;
			}
		}
		return handShakeError;
	}

	// Repeatedly sums the decimal digits of (day + month) until a single digit remains.
	private static int getSingleDigitSum(final int day, final int month) {
		int sum = day + month;
		int singleSum = 0;
		int digit = 0;
		// Each pass adds one digit; when sum reaches zero, the total is returned if it is at most
		// 9, else fed back in. Since day+month is at least 2, the result is always 1..9.
		while (true) {
			if (sum != 0) {
				digit = sum % 10;
				singleSum = singleSum + digit;
				sum = sum / 10;
			} else {
				singleSum = singleSum + sum;
				if (singleSum <= 9) {
					return singleSum;
				}
				sum = singleSum;
				singleSum = 0;
			}
		}
	}
}
