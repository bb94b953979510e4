/*
 * Serializable dial entry with coupon details, a rate, a type tag and audit fields, plus a cached
 * Bitmap that is left out of serialization.
 */
package cn.lannevo.baba.network.result.game;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GameBean implements Serializable {
  public static final String GAME_DIAL_REWARD_COUPON = "GAME_DIAL_REWARD_COUPON";
  public static final String GAME_DIAL_REWARD_BLANK = "GAME_DIAL_REWARD_BLANK";

  /**
   * Marked transient because Bitmap is not Serializable, so after Java deserialization it is null
   * and has to be loaded again.
   */
  public transient Bitmap bitmap;
  public int id;
  public String couponName;
  public String couponImgUrl;
  public String couponId;
  public int couponNum;
  public int rate;
  public String type;//GAME_DIAL_REWARD_COUPON|GAME_DIAL_REWARD_BLANK

  public String updName;
  public String updUserid;
  public String updTime;
  public String addName;
  public String addUserid;
  public String addTime;
  public int uDelete;
}
