/*
 * Logging contract with info, warn and error levels, each taking a message key and format
 * parameters, optionally with a throwable.
 */
package com.tellenix.lm.bs.service;

public interface Logger {

  void info(String messageKey, Object... messageParams);

  void info(Throwable throwable, String messageKey, Object... messageParams);

  void warn(String messageKey, Object... messageParams);

  void warn(Throwable throwable, String messageKey, Object... messageParams);

  void error(String messageKey, Object... messageParams);

  void error(Throwable throwable, String messageKey, Object... messageParams);
}
