package androidx.databinding;

/** The app's binding component, as the data binding compiler generates it: the app declares no binding adapters of its own. */
public interface DataBindingComponent {
}
