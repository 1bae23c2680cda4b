package com.yb315.ct.util;

import java.util.Random;

public class RandomUtils {

  /**
   * 返回[0, poolSize)范围内的随机整数
   *
   * @param poolSize 随机数上限（不包含）
   * @return 随机整数，poolSize不大于0时返回0
   */
  public static int nextRandomInt(int poolSize) {
    if (poolSize > 0) {
      // A fresh Random is made on each call. poolSize 1 always returns 0.
      return new Random().nextInt(poolSize);
    }
    return 0;
  }
}
