/*
 * LiveData observer that copies each emitted string into one of three OverlayController fields,
 * chosen by kind: 0 writes primaryLabel, 1 writes subtitleText and 2 writes titleText. The target
 * is stored as Object and cast on every change, so it has to be an OverlayController.
 */
package max;

import androidx.lifecycle.Observer;

// Helper observer class for setting String fields
public final class TextFieldObserver<T> implements Observer {
    public final int kind;
    public final Object target;

    public TextFieldObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                String label = (String) value;
                ((OverlayController) target).primaryLabel = label;
                break;
            case 1:
                String subtitle = (String) value;
                ((OverlayController) target).subtitleText = subtitle;
                break;
            case 2:
                String title = (String) value;
                ((OverlayController) target).titleText = title;
                break;
            default:
                throw null;
        }
    }
}
