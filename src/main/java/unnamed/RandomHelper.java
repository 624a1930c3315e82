/*
 * Builds a SecureRandom, preferring the SHA1PRNG algorithm.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomHelper {
    public RandomHelper(){
        createRandom();
    }

    public final SecureRandom createRandom() {
        SecureRandom random;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            // This falls back to the platform default when SHA1PRNG is unavailable.
            random = new SecureRandom();
        }
        // Drawing one value forces seeding before the generator is returned.
        random.nextInt();
        return random;
    }
}
