// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.query;

/** Takes the result of a query. */
public interface IApplicable
{
    void apply(String text);
}
