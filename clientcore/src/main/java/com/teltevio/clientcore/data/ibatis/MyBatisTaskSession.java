package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.ISqlSession;

/**
 * The MyBatis session of a task: MyBatis binds it to the thread that opens it.
 */
public class MyBatisTaskSession implements ISqlSession {
}
