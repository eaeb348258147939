package mc.bluewave.cmap.commandstrategies;

/**
 * cmd:postdata: PostDataBase as it is, a POST "Cmd:PostData" of the command's query pairs to its
 * url.
 */
public class PostDataStrategy extends PostDataBase {
}
