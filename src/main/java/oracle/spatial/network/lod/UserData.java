package oracle.spatial.network.lod;

/**
 * The caller's own user data type.
 */
public interface UserData
{
}
