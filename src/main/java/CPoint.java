/**
 * Holds a three-component integer point or vector, used in fixed-point form by the static helpers,
 * which write into a result argument instead of creating objects. Addition, subtraction, copying
 * and comparison work per component. Length, normalization and scaling go through CFPUtils
 * fixed-point multiply, divide and square root, and normalization divides each component by the
 * vector's length. Debug printing converts each component back to an integer.
 */
public class CPoint {
	
	public int x,y,z;

	public CPoint () {
	}

	public CPoint (int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public CPoint (CPoint p) {
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}	
	
	public static void FPVECADD(CPoint vr, CPoint vs1, CPoint vs2) {
		vr.x = vs1.x + vs2.x;
		vr.y = vs1.y + vs2.y;
		vr.z = vs1.z + vs2.z;
	}
	
	public static boolean FPVECCMP(CPoint p1, CPoint p2)
	{
		if (p1.x != p2.x)return false;
		if (p1.y != p2.y)return false;
		if (p1.z != p2.z)return false;
		return true;
	}
	
	public static int FPVECLEN (CPoint v) {
		return CFPUtils.FPSQRT((CFPUtils.FPMUL(v.x, v.x) + CFPUtils.FPMUL(v.y, v.y) + CFPUtils.FPMUL(v.z, v.z)));
	}
	
	public static void FPVECLET (CPoint pr, CPoint ps) {
		pr.x = ps.x;
		pr.y = ps.y;
		pr.z = ps.z;
	}
	
	public static void FPVECNORM (CPoint vr, CPoint vs)
	{
		int l = FPVECLEN (vs);
		vr.x = CFPUtils.FPDIV(vs.x, l);
		vr.y = CFPUtils.FPDIV(vs.y, l);
		vr.z = CFPUtils.FPDIV(vs.z, l);
	}
	
	public static void FPVECPRINT (CPoint v) {
		System.out.println("x:" + CFPUtils.FPTOI(v.x) + " y:" + CFPUtils.FPTOI(v.y) + " z:" + CFPUtils.FPTOI(v.z));
	}
	
	public static void FPVECSCAL (CPoint vr, CPoint vs, int f ) {
		vr.x = CFPUtils.FPMUL(vs.x, f);
		vr.y = CFPUtils.FPMUL(vs.y, f);
		vr.z = CFPUtils.FPMUL(vs.z, f);
	}
	
	public static void  FPVECSUB (CPoint vr, CPoint vs1, CPoint vs2) {
		vr.x = vs1.x - vs2.x;
		vr.y = vs1.y - vs2.y;
		vr.z = vs1.z - vs2.z;
	}
}
