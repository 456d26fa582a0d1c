// Stand-in for the Kingdee Cosmic platform: an input of a data set.
package kd.bos.algo;

public interface Input {
}
