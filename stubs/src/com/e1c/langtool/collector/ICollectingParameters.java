// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.collector;

/** What a collector gathers. */
public interface ICollectingParameters
{
    boolean isCollectModel();

    boolean isCollectInterface();

    boolean isCollectComputedStrings();
}
