package print;

/**
 * 组装指令用的数组工具
 */
public class PublicFunction
{
    // 把 src 从 srcPos 起的 length 字节复制到 dest 的 destPos; dest 为空或不够长时换成更长的新数组
    public byte[] ArrayCopy(byte[] dest, int destPos, byte[] src, int srcPos, int length)
    {
        if (dest == null || dest.length < destPos + length)
        {
            byte[] longer = new byte[destPos + length];
            if (dest != null)
            {
                System.arraycopy(dest, 0, longer, 0, dest.length);
            }
            dest = longer;
        }
        System.arraycopy(src, srcPos, dest, destPos, length);
        return dest;
    }
}
