/*
 * Generates random numbers with an exact number of decimal digits from one shared SecureRandom,
 * returned as an Integer or as its string.
 */
package com.galleto.loan.utils;

import java.security.SecureRandom;

/**
 * 随机生成器
 *
 *
 */
public class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成n位数的随机数
     *
     * @param n
     * @return n位数的随机数
     */
    public static Integer nextInt(int n) {
        int digit = 1;
        for (int i = 1; i < n; i++) {
            digit *= 10;
        }
        // digit is 10^(n-1), and the factor lies in [1,10); for n=4 this gives 1000 to 9999, and n
        // of 1 or less gives 1 to 9.
        return (int) ((RANDOM.nextDouble() * 9 + 1) * digit);
    }


    /**
     * 生成n位数的随机数
     *
     * @param n
     * @return n位数的随机数
     */
    public static String nextString(int n) {
        return String.valueOf(nextInt(n));
    }
}
