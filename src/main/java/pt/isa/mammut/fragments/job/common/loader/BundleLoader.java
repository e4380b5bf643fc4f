/*
 * Keys under which the loader dialog stores its title and icon arguments.
 */
package pt.isa.mammut.fragments.job.common.loader;

public enum BundleLoader
{    
	TITLE,
	ICON
}
