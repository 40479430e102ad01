/*
 * Maps a fixed table of UUIDs to level and rating pairs, handing out ModelSpec values only through
 * forUuid because the constructor is private. Identity rests on the UUID alone: equals and
 * hashCode ignore level and rating, so two specs from different table entries with the same
 * numbers stay unequal. Unknown UUIDs yield null rather than an exception, so callers must check
 * the result.
 */
package bratenia.ccma.model;

import bratenia.utils.ObjectUtils;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import java.util.UUID;

public final class ModelSpec {
	private final int level;
	private final int rating;
	/**
	 * The only field used by equals and hashCode; level and rating are carried alongside it.
	 */
	private final UUID uuid;
	
	/**
	 * Rejects a non-positive level or rating and a blank id with IllegalArgumentException from
	 * Preconditions, then parses the id back into a UUID. Because forUuid passes uuid.toString(),
	 * parsing gives a UUID equal to the caller's, so the stored key matches the lookup key.
	 */
	private ModelSpec(int lvl, int rtg, String id) {
		Preconditions.checkArgument(lvl > 0);
		Preconditions.checkArgument(rtg > 0);
		Preconditions.checkArgument(!StringUtils2.isBlank(id));
		level = lvl;
		rating = rtg;
		uuid = UUID.fromString(id);
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getRating() {
		return rating;
	}
	
	@Override
	public boolean equals(Object other) {
		// A null or non-ModelSpec argument fails the instanceof test and gives false; otherwise
		// only the UUIDs are compared, so two table entries that are both level 1, rating 400 are
		// unequal.
		return other instanceof ModelSpec ?
				ObjectUtils.areEqual(uuid, ((ModelSpec) other).uuid) :
				false;
	}
	
	@Override
	public int hashCode() {
		// Depends only on uuid, matching equals, so equal specs hash alike; the constant offset
		// shifts every value equally and adds no collisions. uuid cannot be null because the
		// constructor always parses one.
		return uuid.hashCode() + 13;
	}
	
	public static ModelSpec forUuid(UUID uuid) {
		// A null argument throws NullPointerException here, before toString is reached.
		Preconditions.checkNotNull(uuid);
		// UUID.toString gives lowercase hex in the 8-4-4-4-12 form, the same form every case label
		// uses, so matching relies on that canonical text. Each successful call builds a new
		// instance, so compare results with equals rather than ==.
		final String id = uuid.toString();
		switch (id) {
			// Levels one and two each have three blocks of five UUIDs, every block spanning
			// ratings 400 to 800 in steps of 100; UUIDs sharing a pair still give unequal specs.
			case "8d832048-58fa-deb3-9a1d-53f245f12d92": return new ModelSpec(1, 400, id);
			case "1b88a7f6-2bd0-924b-f661-8b52639efa6f": return new ModelSpec(1, 500, id);
			case "24af2d9a-4ec9-02d0-9e94-ceb6dcb02b6e": return new ModelSpec(1, 600, id);
			case "be124b03-dabf-aa03-7a20-0ca734829f44": return new ModelSpec(1, 700, id);
			case "44ee1a5c-b716-3878-ae1d-c17bcfd36f2a": return new ModelSpec(1, 800, id);
			
			case "bc32fe96-93c8-a450-00d7-98f5950ff449": return new ModelSpec(1, 400, id);
			case "467cb36a-545d-df01-582b-49b67efade89": return new ModelSpec(1, 500, id);
			case "7ab60eba-be08-df81-8e8e-9adb6e625ea1": return new ModelSpec(1, 600, id);
			case "d09bfd63-44cf-4fcc-8b63-929d97770068": return new ModelSpec(1, 700, id);
			case "c02c6d3e-d106-a17a-848c-69e871c8366a": return new ModelSpec(1, 800, id);
			
			case "01a4964d-a469-0aab-45d7-937039f289cb": return new ModelSpec(1, 400, id);
			case "9f7f5318-c39c-7fd2-91b2-645581ea464f": return new ModelSpec(1, 500, id);
			case "6ea9247f-4b02-4262-1b4d-40d3a0104be1": return new ModelSpec(1, 600, id);
			case "b89199a3-d1b3-7fde-581b-6b6677515233": return new ModelSpec(1, 700, id);
			case "9f4927dd-0887-df05-5ece-37c249b56a09": return new ModelSpec(1, 800, id);
			
			case "ebb73fed-69b0-b046-801b-906c96e2ca58": return new ModelSpec(2, 400, id);
			case "c7140976-68ad-32b3-f2b6-e796da2cbc1d": return new ModelSpec(2, 500, id);
			case "6abd77c2-86d2-172f-754b-954609c3b59e": return new ModelSpec(2, 600, id);
			case "80686a9b-db2a-7b77-8c34-99696de3bf22": return new ModelSpec(2, 700, id);
			case "7f868bd9-1673-c8b8-77f9-2d6a39a4c76d": return new ModelSpec(2, 800, id);
			
			case "2d113127-3037-87c0-8f32-b098630e051b": return new ModelSpec(2, 400, id);
			case "b21e0af4-852c-c1e5-d2b0-e91130947286": return new ModelSpec(2, 500, id);
			case "7ce2dab2-a81f-7506-76db-d4f53501d012": return new ModelSpec(2, 600, id);
			case "2298685e-06d9-feb4-3285-ee641b9f834b": return new ModelSpec(2, 700, id);
			case "d21bc442-18d9-8c57-c61d-fa45e17b77b7": return new ModelSpec(2, 800, id);
			
			case "0e542dac-9158-d559-5fe7-0166d3a8adfe": return new ModelSpec(2, 400, id);
			case "958e5798-9af0-6a09-781e-6d0be5f604b3": return new ModelSpec(2, 500, id);
			case "69339e1a-d68b-8251-ed7b-0b9ad23bc93d": return new ModelSpec(2, 600, id);
			case "c0f20826-3a74-7415-15c4-62cb12c50f43": return new ModelSpec(2, 700, id);
			case "24f6ab36-f824-9195-d0c3-aeadbfd0f6ca": return new ModelSpec(2, 800, id);
			
			// Levels three to nine each get a single block over the same 400 to 800 range.
			case "5f082826-ac37-1b04-f3eb-9b1c6cca2c1a": return new ModelSpec(3, 400, id);
			case "ced89a28-4879-bad2-870f-abe29029d096": return new ModelSpec(3, 500, id);
			case "66a12847-a505-1689-abaf-fe72f926cd12": return new ModelSpec(3, 600, id);
			case "9b0558be-2faf-e1ba-ac5b-add5a9fee46c": return new ModelSpec(3, 700, id);
			case "0ff54ffb-723a-c598-9628-42a3461618b9": return new ModelSpec(3, 800, id);
			
			case "d2485d0c-5216-5238-57e6-93a1fdd5ebb0": return new ModelSpec(4, 400, id);
			case "940d2ed5-7683-f301-73b9-ea98984cddde": return new ModelSpec(4, 500, id);
			case "c069fdd7-8227-1bef-800c-66c01918c3d2": return new ModelSpec(4, 600, id);
			case "3c9f2ca7-b860-701b-4840-043da5cd1414": return new ModelSpec(4, 700, id);
			case "87ae0d8e-35d5-3461-d2e6-72c654bab4c0": return new ModelSpec(4, 800, id);
			
			case "97192580-a28e-c72b-2686-783e9c921463": return new ModelSpec(5, 400, id);
			case "9a5f32f9-f9db-9376-ce13-d88d58314400": return new ModelSpec(5, 500, id);
			case "4f1a0dcd-481f-b72c-d5ea-cfaccaac86ae": return new ModelSpec(5, 600, id);
			case "9e1db906-ef1e-c129-34bd-4587b60cb239": return new ModelSpec(5, 700, id);
			case "93547cdd-5dae-0f58-dcc9-b11c59e23b79": return new ModelSpec(5, 800, id);
			
			case "d523e99a-8309-5051-0e9c-e16f1850a106": return new ModelSpec(6, 400, id);
			case "45004a8c-63e2-318f-5fc2-696cba723768": return new ModelSpec(6, 500, id);
			case "61f4e049-2ce4-2e76-a4b9-f2b338f41408": return new ModelSpec(6, 600, id);
			case "fe28d573-109d-38ac-6307-8ae876321f31": return new ModelSpec(6, 700, id);
			case "157a8e3b-6fc3-a40d-e849-17a188db146f": return new ModelSpec(6, 800, id);
			
			case "7375ea3f-f3c0-4cf5-e3d1-c916b3f9499c": return new ModelSpec(7, 400, id);
			case "4cee320d-2b6e-3d51-0821-6e098066300e": return new ModelSpec(7, 500, id);
			case "318006fc-c2bd-7e0d-95b0-c9ade10a0538": return new ModelSpec(7, 600, id);
			case "0fb65530-fcce-1420-2b21-d8ca1cdf74f6": return new ModelSpec(7, 700, id);
			case "97246036-13fd-64c7-70b0-47f0f800b53a": return new ModelSpec(7, 800, id);
			
			case "78cca54a-210b-7a3f-66f1-ec3f8fce66a3": return new ModelSpec(8, 400, id);
			case "93421ef7-fca2-5cc5-426e-7bf70555a2bd": return new ModelSpec(8, 500, id);
			case "a32faf66-163b-9c5e-e1aa-28978e905432": return new ModelSpec(8, 600, id);
			case "364ee0f4-e7cb-4b03-9b5a-7b907ea02d30": return new ModelSpec(8, 700, id);
			case "30948367-4b12-7de3-57c4-199aea41e209": return new ModelSpec(8, 800, id);
			
			case "e7e47c86-9042-dab8-4888-7e79ad306941": return new ModelSpec(9, 400, id);
			case "23f56124-1aef-f230-e8c5-47f9afcdd036": return new ModelSpec(9, 500, id);
			case "623cb035-10e3-ae00-abd9-701ae049803e": return new ModelSpec(9, 600, id);
			case "7c0b26d4-d6f6-920e-4df4-c3d256174972": return new ModelSpec(9, 700, id);
			case "a32ea188-eac6-f2ed-007f-da5aa46fb171": return new ModelSpec(9, 800, id);
			
			case "ac97d7d0-690e-510e-7868-bb515d918f82": return new ModelSpec(10, 400, id);
			case "7056af72-da57-026d-8361-609f6fe82cfc": return new ModelSpec(10, 500, id);
			case "dd8c21b3-56ef-88e3-ffbb-8938e0c089bb": return new ModelSpec(10, 600, id);
			case "a5f7f8cc-5ebe-8716-f7ec-886ef3dd7500": return new ModelSpec(10, 700, id);
			case "912dfb12-4c41-00d0-3c17-2c05203b7ca6": return new ModelSpec(10, 800, id);
			
			// Level ten adds seven ratings on top of its regular block: 750 sits between the
			// regular steps, and the rest run past 800 up to 1200.
			case "edc17d28-7946-8ea2-db42-3f8195433e80": return new ModelSpec(10, 750, id);
			case "dad27268-5f5c-3d2a-3844-14f8714f540e": return new ModelSpec(10, 850, id);
			case "0f7a9927-0c68-5f66-2702-19be66e103eb": return new ModelSpec(10, 900, id);
			case "7ec76bc0-5098-a483-a080-27ec60167ca7": return new ModelSpec(10, 950, id);
			case "596af9a9-8d77-708a-5972-2148e5d7de13": return new ModelSpec(10, 1000, id);
			case "694061b7-f987-81fb-209f-402076c93609": return new ModelSpec(10, 1100, id);
			case "4e8f6f36-217f-f807-5620-419c84289c70": return new ModelSpec(10, 1200, id);
			// Any UUID missing from the table falls through to the null return below; no exception
			// is raised.
			default: break;
		}
		return null;
	}
}
