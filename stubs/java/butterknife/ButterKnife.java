// Stand-in for ButterKnife: binds an activity through its generated <Class>_ViewBinding found by reflection.
package butterknife;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ButterKnife {

    private ButterKnife() {
    }

    /** Runs the binding of the activity's class (or its nearest superclass that has one) on the decor view. */
    public static Unbinder bind(Activity target) {
        View source = target.getWindow().getDecorView();
        for (Class<?> cls = target.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
            Class<?> binding;
            try {
                binding = Class.forName(cls.getName() + "_ViewBinding", true, cls.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Constructor<?> constructor = binding.getConstructor(cls, View.class);
                return (Unbinder) constructor.newInstance(target, source);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException("Unable to create binding instance.", cause);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create binding for " + cls.getName(), e);
            }
        }
        return new Unbinder() {
            @Override
            public void unbind() {
            }
        };
    }
}
