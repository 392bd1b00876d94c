/*
 * Holds an email and a password, keeping the password only in XOR-masked form: the two-argument
 * constructor masks it, and getAccessCode unmasks it on every read. isEmpty reports no credentials
 * when either the email or the masked code is blank.
 */
package com.teltevio.commons.items;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

public class AccountCredentials
{
    private String email;
    private String accessCode;

    public AccountCredentials() {}

    public AccountCredentials(String email, String pwd)
    {
        this.email = email;
        this.accessCode = xorpwd(pwd);
    }

    public boolean isEmpty()
    {
        return StringUtils.isBlank(email) || StringUtils.isBlank(accessCode);
    }

    public String getEmail()
    {
        return email;
    }

    public String getAccessCode()
    {
        return unxorpwd(accessCode);
    }

    /**
     * Reads the password bytes as one unsigned integer and XORs it with a fixed byte string read
     * the same way; because XOR undoes itself, unxorpwd repeats the identical steps to reverse the
     * mask.
     */
    private static String xorpwd(String pwd)
    {
        BigInteger op1 = new BigInteger(1, pwd.getBytes());
        BigInteger op2 = new BigInteger(1, "dfdjhksdfkgdhgkdhdoaueu".getBytes());
        BigInteger result = op1.xor(op2);
        return new String(result.toByteArray());
    }

    private static String unxorpwd(String xoredpwd)
    {
        BigInteger op1 = new BigInteger(1, xoredpwd.getBytes());
        BigInteger op2 = new BigInteger(1, "dfdjhksdfkgdhgkdhdoaueu".getBytes());
        BigInteger result = op1.xor(op2);
        return new String(result.toByteArray());
    }
}
