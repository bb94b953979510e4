package cn.lannevo.baba.network.result.user;

/**
 * One invited user; only the number of them is shown.
 */
public class InviteBean {
}
