package unnamed;

/**
 * 层次的 （类似树一样）
 *
 */
public interface HierarchicalName {

    /**
     * 获取名称
     */
    String getName();

    /**
     * 是否匹配名称
     */
    boolean matches(String pattern);

    /**
     * 返回上一层
     */
    HierarchicalName getParent();

    /**
     * 转成字符串
     */
    @Override
    String toString();
}
