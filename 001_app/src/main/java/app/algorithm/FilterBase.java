package app.algorithm;

import app.config.AbstractFilter;

/**
 * Base class for filters without additional behaviour.
 */
class FilterBase extends AbstractFilter
{
}
