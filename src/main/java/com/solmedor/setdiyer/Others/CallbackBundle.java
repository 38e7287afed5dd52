/*
 * A single-method callback that passes results back as a Bundle.
 */
package com.solmedor.setdiyer.Others;

import android.os.Bundle;

public interface CallbackBundle
{
	public abstract void callback(Bundle data);
}
