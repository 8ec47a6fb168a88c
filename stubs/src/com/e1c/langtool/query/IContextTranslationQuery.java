// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.query;

import com.e1c.langtool.collector.FeatureValue;

/** A query about a collected value. */
public interface IContextTranslationQuery
    extends ISingleTranslationQuery
{
    FeatureValue getFeatureValue();
}
