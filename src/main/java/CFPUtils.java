/**
 * 16.16 fixed point, where 65536 stands for 1.
 */
public class CFPUtils {

	/**
	 * Shifted first so the root stays 16.16: 4.0 is 2^18, shifted 2^34, whose root 2^17 is 2.0.
	 */
	public static int FPI(int i) {
		return i << 16;
	}

	public static int FPTOI(int fp) {
		return fp >> 16;
	}

	public static int FPMUL(int fp1, int fp2) {
		return (int)(((long)fp1 * fp2) >> 16);
	}

	public static int FPDIV(int fp1, int fp2) {
		return (int)(((long)fp1 << 16) / fp2);
	}

	/**
	 * Square root of a fixed-point value, itself fixed point: the integer root of fp * 65536.
	 */
	public static int FPSQRT(int fp) {
		long n = (long)fp << 16;
		long r = 0;
		for (long b = 1L << 46; b != 0; b >>= 2) {
			if (n >= r + b) {
				n -= r + b;
				r = (r >> 1) + b;
			}
			else r >>= 1;
		}
		return (int)r;
	}
}
