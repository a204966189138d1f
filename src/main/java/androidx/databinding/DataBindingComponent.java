package androidx.databinding;

/**
 * Written by hand in place of the interface the data-binding build plugin generates. It would
 * hold a getter per instance binding adapter; the app's layouts use none, so it is empty.
 */
public interface DataBindingComponent {
}
