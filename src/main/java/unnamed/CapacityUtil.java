package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CapacityUtil {

    /**
     * The 0-based positions of the set bits: 0b11 gives [0, 1].
     */
    public static List<Integer> toTypeList(int capacity) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < Integer.SIZE; i++) {
            if ((capacity & (1 << i)) != 0) {
                list.add(i);
            }
        }
        return list;
    }
}
