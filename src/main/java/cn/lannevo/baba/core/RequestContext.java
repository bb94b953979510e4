/*
 * Empty interface with no members that types can implement as a marker.
 */
package cn.lannevo.baba.core;

public interface RequestContext {
}
