package cn.lannevo.baba.network.result.user;

/**
 * Answer to saving the WeChat account info; no field of it is read.
 */
public class SaveWxInfoResult {
}
