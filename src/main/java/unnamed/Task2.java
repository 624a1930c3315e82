package unnamed;

/**
 * Single-method task whose run takes no arguments, returns nothing and declares no checked
 * exceptions.
 */
public interface Task2 {
    /**
     * 开始执行
     */
    void run();
}
