/*
 * Callback contract with one method that receives a HasViews instance.
 */
package org.androidannotations.api.c;

import org.androidannotations.api.view.HasViews;

public interface b_2 {
    public void a(HasViews ev);
}
