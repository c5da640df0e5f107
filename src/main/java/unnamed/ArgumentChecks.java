package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /** The required arguments (those with no default value) that the check finds missing. */
    public static List<String> missingArguments(Map<String, Object> arguments, BundleContainsCheck isMissing) {
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, Object> argument : arguments.entrySet()) {
            if (argument.getValue() == null && isMissing.invoke(argument.getKey())) {
                missing.add(argument.getKey());
            }
        }
        return missing;
    }
}
