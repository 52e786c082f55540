/*
 * Reads a view's state description through View.getStateDescription, with the SDK level, view
 * class and resource IDs handed unchanged to ViewAccessors.ViewProperty.
 */
package max;

import android.view.View;

/**
 * An accessor for a view's state description.
 */
public class StateDescriptionAccessor extends ViewAccessors.ViewProperty {
    public StateDescriptionAccessor(int requiredSdk, Class viewClass, int preparedResource,
                             int unpreparedResource) {
        super(requiredSdk, viewClass, preparedResource, unpreparedResource);
    }

    @Override
    public Object getStateDescription(View view) {
        return view.getStateDescription();
    }
}
