package unnamed;

public interface StringResolver {
String	 resolve(String str);
}
