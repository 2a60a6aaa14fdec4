// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase;

/** What the adapter maps data with; the callers here hand a plain one. */
public class MyMapperContext {
}
