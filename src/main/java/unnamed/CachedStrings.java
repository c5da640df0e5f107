package unnamed;

import android.util.SparseArray;

public class CachedStrings extends SparseArray<String> {
}
