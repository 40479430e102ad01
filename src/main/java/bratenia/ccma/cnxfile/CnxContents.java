package bratenia.ccma.cnxfile;

/**
 * The contents of a CNX spectrum file, handed from one module to another when it is sent there.
 */
public class CnxContents
{
}
