package unnamed;

public class OtaCapacityUtil {

    /**
     * @param type a SoftwareType bit
     */
    public static boolean containsCapacity(int capacity, int type) {
        return (capacity & type) != 0;
    }
}
