/**
 * Packs bits into 32-bit ints, so bit n lives in word n/32 at position n%32. Set bits are visited
 * in ascending order through a shared cursor: rewind resets it and nextBit advances it. copy
 * builds an independent set with equal words.
 */
public final class IntBitSet {
	// 存储位集合的数组
	private int[] bits;

	// 用于迭代的游标
	private int cursor;

	/**
	 * 初始化
	 * 
	 * @param capacity
	 *            位集合容量（以32位块为单位）
	 */
	public IntBitSet(int capacity) {
		this.bits = new int[capacity];
	}

	// 复制构造函数
	private IntBitSet(int[] source) {
		// 复制位数组
		this.bits = new int[source.length];
		for (int k = 0; k < this.bits.length; k++) {
			this.bits[k] = source[k];
		}
	}

	// 设置第n位为1
	public final void setBit(int n) {
		// 计算数组索引和位位置
		int i = n / 32;
		// Bit 37, for example, maps to word 1, position 5.
		int off = n % 32;
		// 使用按位或运算设置位
		this.bits[i] |= (1 << off);
	}

	// 设置第n位为0
	public final void clearBit(int n) {
		// 计算数组索引和位位置
		int i = n / 32;
		int off = n % 32;
		// 使用按位与运算清除位
		this.bits[i] &= ~(1 << off);
	}

	// 测试第n位是否为1
	public final boolean testBit(int n) {
		// 获取数组索引和位位置
		int i = n / 32;
		int off = n % 32;

		// 测试位是否为1
		if ((this.bits[i] & (1 << off)) != 0)
			return true;

		return false;
	}

	// 重置迭代游标
	public final void rewind() {
		this.cursor = 0;
	}

	// 获取下一个设置的位
	public final int nextBit() {
		// 检查是否到达末尾
		if (this.cursor >= this.bits.length * 32)
			return -1; // 没有更多位

		// 查找下一个设置的位
		while (!testBit(this.cursor)) {
			// After -1 the cursor stays at the end, so later calls keep returning -1 until rewind.
			this.cursor++;
			if (this.cursor >= this.bits.length * 32)
				return -1; // 找不到更多位
		}

		// 移动游标并返回当前位索引
		return this.cursor++;
	}

	// 清除所有位
	public final void clearAll() {
		for (int i = 0; i < this.bits.length; i++)
			this.bits[i] = 0;
	}

	// 设置所有位为1
	public final void setAll() {
		for (int i = 0; i < this.bits.length; i++)
			this.bits[i] = 0xFFFFFFFF; // 全1
	}

	// 创建位集合的副本
	public final IntBitSet copy() {
		return new IntBitSet(this.bits);
	}
}
