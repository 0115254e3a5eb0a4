/*
 * Stand-in for the maker's utility logger, which is not available here. It was written from its
 * callers and is built on java.util.logging.
 */
package oracle.spatial.util;

import java.util.logging.Level;

/**
 * A named logger. debug maps to FINE, info to INFO, warn to WARNING, error to SEVERE and
 * finest to FINEST.
 */
public class Logger
{
  private final java.util.logging.Logger logger;

  private Logger(java.util.logging.Logger logger)
  {
    this.logger = logger;
  }

  public static Logger getLogger(String name)
  {
    return new Logger(java.util.logging.Logger.getLogger(name));
  }

  public void debug(String msg)
  {
    this.logger.fine(msg);
  }

  public void debug(String msg, String className, String methodName)
  {
    this.logger.logp(Level.FINE, className, methodName, msg);
  }

  public void info(String msg)
  {
    this.logger.info(msg);
  }

  public void info(String msg, String className, String methodName)
  {
    this.logger.logp(Level.INFO, className, methodName, msg);
  }

  public void warn(String msg)
  {
    this.logger.warning(msg);
  }

  public void warn(String msg, String className, String methodName)
  {
    this.logger.logp(Level.WARNING, className, methodName, msg);
  }

  public void error(Throwable th)
  {
    this.logger.log(Level.SEVERE, String.valueOf(th), th);
  }

  public void finest(String msg)
  {
    this.logger.finest(msg);
  }

  /**
   * Returns 0 when FINEST messages are logged by this logger, otherwise 1.
   */
  public int getLevel()
  {
    return this.logger.isLoggable(Level.FINEST) ? 0 : 1;
  }
}
