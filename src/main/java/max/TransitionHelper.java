/*
 * Abstract base for applying framework transitions to views, where each transition is passed
 * around as an untyped Object that subclasses interpret. The abstract methods build, merge, target
 * and schedule those transitions. The concrete helpers collect the views involved: they flatten a
 * hierarchy, gather visible targets or views by transition name, and measure a view's on-screen
 * bounds. They also clear or swap transition names so shared elements match across two view lists.
 * Names cleared by captureTransitionNames are returned for the caller to restore;
 * swapSharedElements hands its restore step to a runnable.
 */
package max;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint({"UnknownNullness"})
public abstract class TransitionHelper {
    public abstract void addTarget(Object obj, View view);

    public abstract void addTargets(Object obj, ArrayList<View> arrayList);

    public abstract void beginDelayedTransition(ViewGroup viewGroup, Object obj);

    public abstract boolean canHandle(Object obj);

    public abstract Object cloneTransition(Object obj);

    public abstract Object mergeTransitionsTogether(Object obj, Object obj2, Object obj3);

    public abstract Object mergeTransitionsSequentially(Object obj, Object obj2, Object obj3);

    public abstract Object prepareTransition(Object obj);

    public abstract void removeTarget(Object obj, View view);

    public abstract void replaceTargets(Object obj, ArrayList<View> arrayList, ArrayList<View> arrayList2);

    public abstract void scheduleTransitions(Object obj, Object obj2, ArrayList<View> arrayList, Object obj3, ArrayList<View> arrayList2, Object obj4, ArrayList<View> arrayList3);

    public abstract void setEpicenter(Object obj, Rect rect);

    public abstract void setEpicenterTarget(Object obj, View view, ArrayList<View> arrayList);

    public abstract void setSharedElementTarget(Object obj, View view);

    public abstract void setTargetsInsideTree(Object obj, View view, ArrayList<View> arrayList);

    public abstract void swapTargets(Object obj, ArrayList<View> arrayList, ArrayList<View> arrayList2);

    /**
     * Appends the view and all of its descendants, breadth first, skipping views that were
     * already in the list before this call.
     */
    public static void addViewHierarchy(List<View> list, View view) {
        // Only entries present before this call count as duplicates, so earlier contents are never
        // added twice.
        int size = list.size();
        if (containsBefore(list, view, size)) {
            return;
        }
        list.add(view);
        // The list itself acts as the breadth-first queue, because the bound re-reads size() as
        // children are appended. Example: [A] plus B with children C and D gives [A, B, C, D]; B
        // is expanded at index 1, then leaves C and D end the loop.
        for (int i = size; i < list.size(); i++) {
            View current = list.get(i);
            if (current instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) current;
                int childCount = viewGroup.getChildCount();
                for (int i2 = 0; i2 < childCount; i2++) {
                    View childAt = viewGroup.getChildAt(i2);
                    if (!containsBefore(list, childAt, size)) {
                        list.add(childAt);
                    }
                }
            }
        }
    }

    // Compares by reference, not equals(), and checks only indices 0 through end - 1.
    public static boolean containsBefore(List<View> list, View view, int end) {
        for (int i = 0; i < end; i++) {
            if (list.get(i) == view) {
                return true;
            }
        }
        return false;
    }

    // A null list counts as empty.
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    // Leaves rect unchanged when the view is not attached to a window. Otherwise it maps the
    // view's local rectangle through its own and each ancestor's matrix, position and scroll into
    // screen coordinates, rounding each edge.
    public void getBoundsOnScreen(View view, Rect rect) {
        AtomicInteger atomicInteger = gc.a;
        if (view.isAttachedToWindow()) {
            RectF rectF = new RectF();
            rectF.set(0.0f, 0.0f, (float) view.getWidth(), (float) view.getHeight());
            view.getMatrix().mapRect(rectF);
            rectF.offset((float) view.getLeft(), (float) view.getTop());
            View view2;
            // Stops at the first parent that is not a View. Example: a 100x50 view at (10, 20)
            // inside an identity-matrix parent at (0, 0) scrolled down 30, with the root at screen
            // (0, 24), ends as (10, 14, 110, 64).
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = view2.getParent()) {
                view2 = (View) parent;
                rectF.offset((float) (-view2.getScrollX()), (float) (-view2.getScrollY()));
                view2.getMatrix().mapRect(rectF);
                rectF.offset((float) view2.getLeft(), (float) view2.getTop());
            }
            int[] iArr = new int[2];
            view.getRootView().getLocationOnScreen(iArr);
            rectF.offset((float) iArr[0], (float) iArr[1]);
            rect.set(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
        }
    }

    // Visibility 0 is View.VISIBLE, so invisible or gone views are skipped with their whole
    // subtrees. A transition group is added as one target without its children; other groups
    // contribute only their visible descendants.
    public void addVisibleTargets(ArrayList<View> arrayList, View view) {
        if (view.getVisibility() == 0) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.isTransitionGroup()) {
                    arrayList.add(viewGroup);
                    return;
                }
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    addVisibleTargets(arrayList, viewGroup.getChildAt(i));
                }
                return;
            }
            arrayList.add(view);
        }
    }

    // Walks visible views depth first. A later view with the same transition name overwrites the
    // earlier entry, and children of a named group are still visited.
    public void addNamedViews(Map<String, View> map, View view) {
        if (view.getVisibility() == 0) {
            AtomicInteger atomicInteger = gc.a;
            String transitionName = view.getTransitionName();
            if (transitionName != null) {
                map.put(transitionName, view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    addNamedViews(map, viewGroup.getChildAt(i));
                }
            }
        }
    }

    // Returns the names in list order, nulls included, and clears each view's name as a side
    // effect.
    public ArrayList<String> captureTransitionNames(ArrayList<View> arrayList) {
        ArrayList<String> arrayList2 = new ArrayList<>();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            View view = arrayList.get(i);
            AtomicInteger atomicInteger = gc.a;
            arrayList2.add(view.getTransitionName());
            view.setTransitionName(null);
        }
        return arrayList2;
    }

    // By default, runs the runnable at once on the calling thread and ignores the fragment,
    // transition and cancellation signal.
    public void runWhenReady(Fragment fragment, Object obj, ta cancellationSignal, Runnable runnable) {
        runnable.run();
    }

    // map links a name from the first list to a name in arrayList3, which holds the names of the
    // second list. The count comes from the second list, so the first list needs at least as many
    // entries.
    public void swapSharedElements(View view, final ArrayList<View> arrayList, final ArrayList<View> arrayList2, final ArrayList<String> arrayList3, Map<String, String> map) {
        final int size = arrayList2.size();
        final ArrayList arrayList4 = new ArrayList();
        for (int i = 0; i < size; i++) {
            View view2 = arrayList.get(i);
            AtomicInteger atomicInteger = gc.a;
            String transitionName = view2.getTransitionName();
            // The original name is saved even when null, so the restore step can put null back.
            arrayList4.add(transitionName);
            if (transitionName != null) {
                view2.setTransitionName(null);
                // The map is read through a cast, so it must be that concrete type. Example: a
                // first view named "hero" mapped to "detail", with "detail" at index 0 of
                // arrayList3, loses its name, and the second-list view at index 0 takes "hero".
                String str = (String) ((e7) map).getOrDefault(transitionName, null);
                int i2 = 0;
                while (true) {
                    if (i2 >= size) {
                        break;
                    } else if (str.equals(arrayList3.get(i2))) {
                        arrayList2.get(i2).setTransitionName(transitionName);
                        break;
                    } else {
                        i2++;
                    }
                }
            }
        }
        // The runnable handed over here gives the second list back the names in arrayList3 and the
        // first list its saved names.
        ac.a(view, new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
                    AtomicInteger atomicInteger = gc.a;
                    ((View) arrayList2.get(i)).setTransitionName((String) arrayList3.get(i));
                    ((View) arrayList.get(i)).setTransitionName((String) arrayList4.get(i));
                }
            }
        });
    }
}
