/*
 * Callbacks the loader dialog sends when it is cancelled or times out.
 */
package pt.isa.mammut.fragments.job.common.loader;

public interface ILoaderListener {
	
	public void onCancelLoader();
	public void onCancelTimeout();
}
