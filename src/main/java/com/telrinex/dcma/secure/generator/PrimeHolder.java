package com.telrinex.dcma.secure.generator;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Holder bean to contain 3 prime number generator. pMap contains 31 number of prime number. These number is for
 * Toolkit key. The nth position key of this map is (2^n-1) for that position. Like key of position 1 is (2^1-1)=1 for
 * and for 31 is (2^31-1).
 * <br/>
 * qMap contains 10 number of prime key. These key contain in the position of the sum of its single digit. like 29= 2+9 =
 * 11 = 2. So it position in this map is 2 and key of 30 is 3 = then it position is 3.
 * <br/>
 * eMap contain 12 number of prime key. These key contains position from 1-12.
 * 
 */
public class PrimeHolder implements Serializable {

	private static final long serialVersionUID = 1402591334119327480L;
	private static final String verison = "4.1.3.0";
	private Map<Integer, BigInteger> pMap;
	private Map<Integer, BigInteger> qMap;
	private Map<Integer, BigInteger> eMap;

	public PrimeHolder() {
		this.pMap = new HashMap<Integer, BigInteger>(31);
		this.qMap = new HashMap<Integer, BigInteger>(10);
		this.eMap = new HashMap<Integer, BigInteger>(12);
	}

	public Map<Integer, BigInteger> getpMap() {
		return pMap;
	}

	public void setpMap(Map<Integer, BigInteger> pMap) {
		this.pMap = pMap;
	}

	public Map<Integer, BigInteger> getqMap() {
		return qMap;
	}

	public void setqMap(Map<Integer, BigInteger> qMap) {
		this.qMap = qMap;
	}

	public Map<Integer, BigInteger> geteMap() {
		return eMap;
	}

	public void seteMap(Map<Integer, BigInteger> eMap) {
		this.eMap = eMap;
	}

	public static String getVerison() {
		return verison;
	}
}
