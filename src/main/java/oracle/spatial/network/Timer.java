/*
 * Measures elapsed wall-clock seconds, both since construction or reset and since the previous
 * lap.
 */
package oracle.spatial.network;

class Timer {

  private long p_currentTime;
  private long p_lastTime;

  protected Timer(){
    p_currentTime = System.currentTimeMillis();
    p_lastTime = p_currentTime;
  }

  protected double duration() {
    return (System.currentTimeMillis()-p_currentTime)/1000.00;
  }

  /**
   * Returns seconds since the last lap, construction or reset, then starts a new lap.
   */
  protected double deltaDuration() {
    double currentDuration = (System.currentTimeMillis()-p_lastTime)/1000.00;
    p_lastTime = System.currentTimeMillis();
    return currentDuration;
  }

  protected void reset() {
    p_currentTime = System.currentTimeMillis();
    p_lastTime = p_currentTime;
  }
}
