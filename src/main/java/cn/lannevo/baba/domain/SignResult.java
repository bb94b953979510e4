/*
 * Gson-filled string holder in which the JSON key package, a Java keyword, is stored in
 * packageName; Serializable lets it travel in a Bundle.
 */
package cn.lannevo.baba.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignResult implements Serializable {

    public String appid;
    public String noncestr;
    @SerializedName("package")
    public String packageName;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

}
