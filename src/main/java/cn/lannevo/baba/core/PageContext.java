package cn.lannevo.baba.core;

/**
 * A page (activity or fragment) handed to ApiObserver as its host.
 */
public interface PageContext extends RequestContext {
}
