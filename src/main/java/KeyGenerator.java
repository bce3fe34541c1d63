/**
 * Turns a device ID into a three-part key by folding its characters, last to first, in rotation
 * into three static sums, which are reset after each key.
 */
public class KeyGenerator {

	private static int mulA = 85, mulB = 24, mulC = 33;

	private static int sumA = 100, sumB = 1000, sumC = 10000;

	private char chars[];

	private int index;

	public KeyGenerator(String deviceID) {
		index = deviceID.length();
		chars = new char[index];
		chars = deviceID.toCharArray();
	}

	public String generateKey() {
		while (index > 0) {

			if (index > 0) {
				// For "AB": sumA = 100 + 66*85 = 5710, then sumB = 1000 + 24*65/85 = 1018 with
				// integer division, giving "5710-1018-10000".
				sumA = sumA + chars[index - 1] * mulA;
				index--;
			}

			if (index > 0) {
				sumB = sumB + mulB * chars[index - 1] / mulA;
				index--;
			}

			if (index > 0) {
				sumC = sumC + chars[index - 1] * mulC;
				index--;
			}

		}

		String key = "" + sumA + "-" + sumB + "-" + sumC;
		sumA = 100;
		sumB = 1000;
		sumC = 10000;
		return key;
	}
}
